// Stand-in for Fabric Renderer API's QuadView, written from this project's callers (stub host).
// Read access to one quad of a mesh.
package net.fabricmc.fabric.api.renderer.v1.mesh;

public interface QuadView {
    /** ARGB colour of a vertex. */
    int color(int vertexIndex);

    float u(int vertexIndex);

    float v(int vertexIndex);
}
