// Stand-in for Minecraft 1.21.11 (Mojang names): a player's hunger, saturation and exhaustion
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { saturationLevel = saturation; }

    /** Every 4 points of exhaustion cost a point of saturation, or of food once saturation is gone. */
    public void addExhaustion(float exhaustion) {
        exhaustionLevel += exhaustion;
        // Spent at once here; Minecraft spends exhaustion on its food tick.
        while (exhaustionLevel >= 4) {
            exhaustionLevel -= 4;
            if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
