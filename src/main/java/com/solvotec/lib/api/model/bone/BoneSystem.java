/*
 * Indexes bones by name and tracks one root bone, so bones can be looked up by name and all reset
 * to bind pose together.
 */
package com.solvotec.lib.api.model.bone;

import java.util.HashMap;
import java.util.Map;

public class BoneSystem {
    private final Map<String, Bone> bones;
    private Bone rootBone;

    public BoneSystem() {
        this.bones = new HashMap<>();
    }

    public void addBone(Bone bone) {
        if (bone == null) return;
        // A bone whose name is already present replaces the earlier entry. Each parentless bone
        // added becomes the root, so the last one added wins.
        bones.put(bone.getName(), bone);
        if (bone.getParent() == null) {
            this.rootBone = bone;
        }
    }

    public Bone getBone(String name) {
        return bones.get(name);
    }

    public Map<String, Bone> getAllBones() {
        return new HashMap<>(bones);
    }

    public Bone getRootBone() {
        return rootBone;
    }

    public void setRootBone(Bone bone) {
        this.rootBone = bone;
        // addBone sets the root again only if the bone has no parent; either way rootBone ends as
        // this bone.
        if (bone != null) addBone(bone);
    }

    public void removeBone(String name) {
        // Only the map entry, and the root reference if it pointed at this bone, are removed; the
        // bone's parent and child links stay as they were.
        Bone bone = bones.remove(name);
        if (bone == rootBone) {
            rootBone = null;
        }
    }

    public void clear() {
        bones.clear();
        rootBone = null;
    }

    public void resetAllToBindPose() {
        for (Bone bone : bones.values()) {
            bone.resetToBindPose();
        }
    }

    public boolean hasBone(String name) {
        return bones.containsKey(name);
    }

    public int getBoneCount() {
        return bones.size();
    }
}
