/*
 * Runs an eight-player game and checks generator output and tier triggers. It counts holograms per
 * tier, items dropped at one team generator and at the fixed diamond and emerald positions over
 * set tick spans, and checks that a team generator keeps dropping iron after every bed is gone.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GeneratorTest extends BedwarsTestBase {
    /**
     * Positions where this map's diamond and emerald generators are expected.
     */
    static final List<BlockPos> DIAMOND_GENS = List.of(new BlockPos(40, 65, 40), new BlockPos(-40, 65, 40), new BlockPos(-40, 65, -40), new BlockPos(40, 65, -40));
    static final List<BlockPos> EMERALD_GENS = List.of(new BlockPos(-2, 65, 0), new BlockPos(2, 65, 0));

    int items(Item item, BlockPos at) {
        // Sums stack sizes rather than entities, since dropped items can merge; the box reaches 1
        // block sideways and 3 vertically.
        return server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1, 3, 1), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    long holograms(String name) {
        // Counts armor stands whose name matches exactly, tier colour codes included.
        return server.overworld().getEntitiesOfClass(ArmorStand.class, new AABB(-99, 0, -99, 99, 99, 99), e -> true)
                .stream().filter(e -> e.getCustomName() != null && e.getCustomName().getString().equals(name)).count();
    }

    @Test
    void generatorsDropAndTriggersChangeTheirTiers() {
        BedwarsGame game = startGame("A", "B", "C", "D", "E", "F", "G", "H");
        ServerPlayer a = player("A");
        // Red team's generator, 5 blocks south and 1 up from its bed.
        BlockPos gen = game.getBedPos(TeamColor.RED).offset(0, 1, 5);
        assertEquals(4, holograms("§bDiamond §7Tier §cI"));
        command("bedwars trigger diamond2");
        command("bedwars trigger emerald2");
        assertEquals(4, holograms("§bDiamond §7Tier §cII"));
        assertEquals(2, holograms("§aEmerald §7Tier §cII"));
        assertTrue(chat(a).containsAll(List.of("§b§lDIAMOND GENERATORS FORCED TO TIER 2!", "§e§lEMERALD GENERATORS FORCED TO TIER 2!")));
        tick(200);
        // After 200 ticks: 9 iron, 1 gold and no diamond yet.
        assertEquals(9, items(Items.IRON_INGOT, gen));
        assertEquals(1, items(Items.GOLD_INGOT, gen));
        assertEquals(0, items(Items.DIAMOND, DIAMOND_GENS.get(0)));
        tick(302);
        // After 502 ticks every diamond generator has dropped one.
        for (BlockPos pos : DIAMOND_GENS) assertEquals(1, items(Items.DIAMOND, pos), pos.toString());
        assertEquals(0, items(Items.EMERALD, EMERALD_GENS.get(0)));
        command("bedwars trigger diamond3");
        // The tier III hologram appears as soon as the trigger runs.
        assertEquals(4, holograms("§bDiamond §7Tier §cIII"));
        tick(100);
        // By 602 ticks each emerald generator has dropped one.
        for (BlockPos pos : EMERALD_GENS) assertEquals(1, items(Items.EMERALD, pos), pos.toString());
        tick(201);
        // By 803 ticks the first diamond generator has dropped its second.
        assertEquals(2, items(Items.DIAMOND, DIAMOND_GENS.get(0)));
        command("bedwars trigger beds");
        int iron = items(Items.IRON_INGOT, gen);
        tick(60);
        // 60 ticks after the beds trigger bring 3 more iron.
        assertEquals(iron + 3, items(Items.IRON_INGOT, gen)); // a team without its bed still gets its iron
    }
}
