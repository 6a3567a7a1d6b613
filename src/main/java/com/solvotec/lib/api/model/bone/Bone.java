/*
 * Represents one named node in a tree of bones, with a parent, children and transform data.
 * setParent and addChild keep both directions of the link consistent, removing the bone from any
 * previous parent. The bind setters write both the bind pose and the current pose. applyTransform
 * then builds changes onto the current pose until resetToBindPose copies the bind values back.
 */
package com.solvotec.lib.api.model.bone;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Bone {
    private final String name;
    private final List<Bone> children;
    private Bone parent;

    private final Vector3f position;
    private final Vector3f rotation;
    private final Vector3f scale;

    private final Vector3f bindPosition;
    private final Quaternionf bindRotation;
    private final Vector3f bindScale;

    /**
     * Current pose, changed by applyTransform and the bind setters. The getters below return these
     * objects themselves, so edits made by callers change the bone.
     */
    private final Vector3f currentPosition;
    private final Quaternionf currentRotation;
    private final Vector3f currentScale;

    public Bone(String name) {
        this.name = name;
        this.children = new ArrayList<>();
        this.position = new Vector3f();
        this.rotation = new Vector3f();
        this.scale = new Vector3f(1, 1, 1);
        this.bindPosition = new Vector3f();
        this.bindRotation = new Quaternionf();
        this.bindScale = new Vector3f(1, 1, 1);
        this.currentPosition = new Vector3f();
        this.currentRotation = new Quaternionf();
        this.currentScale = new Vector3f(1, 1, 1);
    }

    public String getName() {
        return name;
    }

    public void setParent(Bone parent) {
        // A bone hangs under one parent only, so the old parent lets go of it.
        if (this.parent != null && this.parent != parent) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        // The contains check prevents a duplicate entry when addChild has already put this bone in
        // the list.
        if (parent != null && !parent.children.contains(this)) {
            parent.children.add(this);
        }
    }

    public Bone getParent() {
        return parent;
    }

    /**
     * Adds the child first, then calls child.setParent(this). That call detaches the child from
     * any earlier parent and finds it already in this list, so it is not added twice.
     */
    public void addChild(Bone child) {
        if (child != null && !children.contains(child)) {
            children.add(child);
            child.setParent(this);
        }
    }

    public List<Bone> getChildren() {
        return new ArrayList<>(children);
    }

    /**
     * Sets the current value along with the bind value, so a newly posed bone starts at its bind
     * pose.
     */
    public void setBindPosition(float x, float y, float z) {
        bindPosition.set(x, y, z);
        currentPosition.set(x, y, z);
    }

    public void setBindRotation(float x, float y, float z, float w) {
        bindRotation.set(x, y, z, w);
        currentRotation.set(x, y, z, w);
    }

    public void setBindScale(float x, float y, float z) {
        bindScale.set(x, y, z);
        currentScale.set(x, y, z);
    }

    public Vector3f getCurrentPosition() {
        return currentPosition;
    }

    public Quaternionf getCurrentRotation() {
        return currentRotation;
    }

    public Vector3f getCurrentScale() {
        return currentScale;
    }

    public void resetToBindPose() {
        currentPosition.set(bindPosition);
        currentRotation.set(bindRotation);
        currentScale.set(bindScale);
    }

    /**
     * Each call builds on the current pose: position adds, rotation multiplies through
     * Quaternionf.mul, and scale multiplies per component. For example, a current position of
     * (1,0,0) with pos (0,2,0) becomes (1,2,0), and a second identical call gives (1,4,0). A null
     * argument leaves that part unchanged.
     */
    public void applyTransform(Vector3f pos, Quaternionf rot, Vector3f scl) {
        if (pos != null) currentPosition.add(pos);
        if (rot != null) currentRotation.mul(rot);
        if (scl != null) currentScale.mul(scl);
    }
}
