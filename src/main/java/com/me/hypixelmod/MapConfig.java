/*
 * Plain holder of map settings: structure path and position, per-team spawn and generator offsets,
 * generator targets and NPC data.
 */
package com.me.hypixelmod;

import java.util.List;
import java.util.Map;

public class MapConfig {
    public String mapName;
    public String structurePath;
    public List<Integer> spawnStructurePos;
    public Map<String, List<Integer>> teamSpawnOffsets;
    public Map<String, List<Integer>> teamGenOffsets;
    public List<List<Integer>> diamondGenTargets;
    public List<List<Integer>> emeraldGenTargets;
    public Map<String, Object> npcs;
}
