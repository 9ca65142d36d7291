/* Stand-in for Minecraft's StructureTemplatePool (host, not the real game): weighted elements, kept both as (element, weight) pairs and as a flat list repeated by weight. */
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    private final List<Pair<StructurePoolElement, Integer>> rawTemplates;
    private final List<StructurePoolElement> templates = new ArrayList<>();

    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.rawTemplates = List.copyOf(rawTemplates);
        for (Pair<StructurePoolElement, Integer> p : rawTemplates)
            for (int i = 0; i < p.getSecond(); i++) templates.add(p.getFirst());
    }

    public StructurePoolElement getRandomTemplate(RandomSource random) {
        // An empty pool gives null here; Minecraft calls nextInt(0), which throws.
        return templates.isEmpty() ? null : templates.get(random.nextInt(templates.size()));
    }
}
