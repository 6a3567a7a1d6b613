/*
 * Maps ResourceLocation ids to ModelData in a HashMap. register ignores a null id or model and
 * replaces any earlier model under the same id.
 */
package com.solvotec.lib.api.model;

import com.solvotec.lib.api.model.data.ModelData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ModelRegistry {
    private final Map<ResourceLocation, ModelData> models = new HashMap<>();

    public void register(ResourceLocation id, ModelData model) {
        if (id == null || model == null) return;
        models.put(id, model);
    }

    /**
     * Returns null for an unknown id.
     */
    public ModelData get(ResourceLocation id) {
        return models.get(id);
    }

    public boolean has(ResourceLocation id) {
        return models.containsKey(id);
    }

    public void remove(ResourceLocation id) {
        models.remove(id);
    }

    public void clear() {
        models.clear();
    }

    /**
     * The map is copied, but the ModelData values are shared with the registry.
     */
    public Map<ResourceLocation, ModelData> getAll() {
        return new HashMap<>(models);
    }

    public int size() {
        return models.size();
    }
}
