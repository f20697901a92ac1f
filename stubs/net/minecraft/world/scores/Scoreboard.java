// Stand-in for Minecraft 1.21.11 (Mojang names): objectives, their display slots and scores
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /**
     * Only the name and display name are kept; the criteria, render type, auto-update flag and
     * number format are ignored, whereas the game's scoreboard stores them on the objective.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(name, displayName);
        objectives.put(name, objective);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }

    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        displayObjectives.values().removeIf(objective::equals);
        scores.remove(objective);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) { displayObjectives.put(slot, objective); }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        Map<String, Integer> values = scores.get(objective);
        String owner = holder.getScoreboardName();
        values.putIfAbsent(owner, 0);
        return new ScoreAccess() {
            @Override public int get() { return values.get(owner); }
            @Override public void set(int value) { values.put(owner, value); }
        };
    }

    public List<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> list = new ArrayList<>();
        scores.getOrDefault(objective, Map.of()).forEach((owner, value) -> list.add(new PlayerScoreEntry(owner, value)));
        return list;
    }
}
