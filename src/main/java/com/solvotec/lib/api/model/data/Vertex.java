/*
 * Stores one vertex as a position and uv that are fixed when it is built, plus a normal whose
 * three components are set one by one afterwards and read 0 until then.
 */
package com.solvotec.lib.api.model.data;

/**
 * A position with an optional uv and normal; both stay zero until given.
 */
public class Vertex {
    private final float x;
    private final float y;
    private final float z;
    private final float u;
    private final float v;
    /**
     * Unlike the other fields these are not final, so a normal can be attached after construction.
     */
    private float nx;
    private float ny;
    private float nz;
    
    /**
     * Leaves the uv at 0, 0.
     */
    public Vertex(float x, float y, float z) {
        this(x, y, z, 0, 0);
    }
    
    public Vertex(float x, float y, float z, float u, float v) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.u = u;
        this.v = v;
    }
    
    public float getX() {
        return x;
    }
    
    public float getY() {
        return y;
    }
    
    public float getZ() {
        return z;
    }
    
    public float getU() {
        return u;
    }
    
    public float getV() {
        return v;
    }
    
    public float getNx() {
        return nx;
    }
    
    public void setNx(float nx) {
        this.nx = nx;
    }
    
    public float getNy() {
        return ny;
    }
    
    public void setNy(float ny) {
        this.ny = ny;
    }
    
    public float getNz() {
        return nz;
    }
    
    public void setNz(float nz) {
        this.nz = nz;
    }
}
