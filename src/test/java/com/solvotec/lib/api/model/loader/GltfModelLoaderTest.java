/*
 * Writes a small glTF 2.0 model into a temporary folder, with one buffer embedded as a base64 data
 * URI and one in a car.bin file beside the .gltf. It then imports the model through
 * SolvotecLib.MODEL_IMPORT_API and checks mesh names, materials, which attributes are present,
 * indices and chosen vertex values. The byte arrays built by data must match the offsets and
 * lengths declared in CAR, so changing one means changing the other. Reading the same JSON from a
 * stream instead of the file is expected to fail.
 */
package com.solvotec.lib.api.model.loader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.model.data.Mesh;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.data.Vertex;
import com.solvotec.lib.api.model.format.ModelFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GltfModelLoaderTest {

    /**
     * Varargs turn the listed floats into an array for assertArrayEquals.
     */
    private static float[] floats(float... values) {
        return values;
    }

    private static float[] position(Vertex vertex) {
        return floats(vertex.getX(), vertex.getY(), vertex.getZ());
    }

    /**
     * Mesh "Body" reads interleaved positions and normals (stride 24) with unsigned byte indices
     * from an embedded buffer; the unnamed mesh reads positions, uvs and unsigned short indices
     * from car.bin, then the same positions with no indices; its line primitive is left out.
     */
    private static final String CAR = """
        {"asset": {"version": "2.0"},
         "buffers": [{"byteLength": 75, "uri": "data:application/octet-stream;base64,%s"},
                     {"byteLength": 66, "uri": "car.bin"}],
         "bufferViews": [{"buffer": 0, "byteLength": 72, "byteStride": 24},
                         {"buffer": 0, "byteOffset": 72, "byteLength": 3},
                         {"buffer": 1, "byteLength": 36}, {"buffer": 1, "byteOffset": 36, "byteLength": 24},
                         {"buffer": 1, "byteOffset": 60, "byteLength": 6}],
         "accessors": [{"bufferView": 0, "componentType": 5126, "count": 3, "type": "VEC3"},
                       {"bufferView": 0, "byteOffset": 12, "componentType": 5126, "count": 3, "type": "VEC3"},
                       {"bufferView": 1, "componentType": 5121, "count": 3, "type": "SCALAR"},
                       {"bufferView": 2, "componentType": 5126, "count": 3, "type": "VEC3"},
                       {"bufferView": 3, "componentType": 5126, "count": 3, "type": "VEC2"},
                       {"bufferView": 4, "componentType": 5123, "count": 3, "type": "SCALAR"}],
         "materials": [{"name": "Paint"}, {}],
         "meshes": [{"name": "Body", "primitives": [{"attributes": {"POSITION": 0, "NORMAL": 1}, "indices": 2, "material": 0}]},
                    {"primitives": [{"attributes": {"POSITION": 3, "TEXCOORD_0": 4}, "indices": 5, "material": 1},
                                    {"attributes": {"POSITION": 3}, "mode": 1},
                                    {"attributes": {"POSITION": 3}, "mode": 4}]}]}
        """;

    /**
     * Fills a zeroed buffer of exactly length bytes in little-endian order, as glTF buffers are. A
     * Float takes 4 bytes, a Short 2, and any other number one byte from byteValue. Unused bytes
     * stay 0, and writing past length throws BufferOverflowException.
     */
    private static byte[] data(int length, Number... values) {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        for (Number value : values) {
            if (value instanceof Float f) buffer.putFloat(f);
            else if (value instanceof Short s) buffer.putShort(s);
            else buffer.put(value.byteValue());
        }
        return buffer.array();
    }

    @Test
    void gltfReadsIndexTypesStrideAndAbsentAttributes(@TempDir Path dir) throws Exception {
        // Holds three 24-byte vertices, each a position then a normal: (0,0,0)/(0,0,1),
        // (1,0,0)/(0,1,0) and (0,1,0)/(1,0,0). Index bytes 2, 1, 0 follow at offset 72, giving 72
        // + 3 = 75 bytes. Read without the stride, vertex 1 would get position (0,0,1), so the
        // checks on it below show the stride is used.
        byte[] embedded = data(75, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f, 0f, 0f,
            (byte) 2, (byte) 1, (byte) 0);
        // Positions (5,0,0), (6,0,0), (5,1,0) fill 36 bytes, uvs (0,0), (1,0), (0.5,1) follow from
        // offset 36, and shorts 0, 2, 1 follow from offset 60, for 66 bytes in all.
        Files.write(dir.resolve("car.bin"), data(66, 5f, 0f, 0f, 6f, 0f, 0f, 5f, 1f, 0f, 0f, 0f, 1f, 0f, 0.5f, 1f,
            (short) 0, (short) 2, (short) 1));
        String json = CAR.formatted(Base64.getEncoder().encodeToString(embedded));
        // The model is expected to take its name, car, from this file name.
        File file = Files.writeString(dir.resolve("car.gltf"), json).toFile();

        ModelData car = SolvotecLib.MODEL_IMPORT_API.importModel(file, ModelFormat.GLTF);
        assertEquals("car", car.getName());
        // The unnamed mesh at index 1 is expected to give one Mesh per triangle primitive, both
        // called mesh_1, while its mode 1 (lines) primitive gives none.
        assertEquals(List.of("Body", "mesh_1", "mesh_1"), car.getMeshes().stream().map(Mesh::getName).toList());

        Mesh body = car.getMeshes().get(0);
        assertEquals("Paint", body.getMaterialName());
        assertTrue(body.hasNormals());
        assertFalse(body.hasUVs());
        assertEquals(List.of(2, 1, 0), body.getIndices());
        Vertex second = body.getVertices().get(1);
        assertArrayEquals(floats(1, 0, 0), position(second));
        assertArrayEquals(floats(0, 1, 0), floats(second.getNx(), second.getNy(), second.getNz()));

        Mesh wheel = car.getMeshes().get(1);
        // Material 1 is an empty object, so no name is expected.
        assertNull(wheel.getMaterialName());
        assertFalse(wheel.hasNormals());
        assertTrue(wheel.hasUVs());
        assertEquals(List.of(0, 2, 1), wheel.getIndices());
        Vertex top = wheel.getVertices().get(2);
        assertArrayEquals(floats(5, 1, 0), position(top));
        assertArrayEquals(floats(0.5f, 1), floats(top.getU(), top.getV()));
        // The last primitive has no indices accessor, so sequential indices over its 3 vertices
        // are expected.
        assertEquals(List.of(0, 1, 2), car.getMeshes().get(2).getIndices());

        InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        // A stream carries no folder to find car.bin in, so this import is expected to throw.
        RuntimeException error = assertThrows(RuntimeException.class,
            () -> SolvotecLib.MODEL_IMPORT_API.importModel(stream, ModelFormat.GLTF));
        assertTrue(error.getMessage().contains("car.bin"), error.getMessage());
    }
}
