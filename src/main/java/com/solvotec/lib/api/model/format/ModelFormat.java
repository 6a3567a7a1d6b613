package com.solvotec.lib.api.model.format;

/**
 * The formats that ModelImportAPI routes to a loader.
 */
public enum ModelFormat {
    OBJ, FBX, GLTF
}
