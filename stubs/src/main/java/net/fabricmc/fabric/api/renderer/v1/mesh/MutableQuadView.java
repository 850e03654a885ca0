// Stand-in for Fabric Renderer API's MutableQuadView, written from this project's callers (stub host).
// Write access to one quad of a mesh. The NeoForge program never receives one (only the Fabric
// renderer bridge hands them out), so no implementation exists in the host.
package net.fabricmc.fabric.api.renderer.v1.mesh;

public interface MutableQuadView extends QuadView {
    MutableQuadView color(int vertexIndex, int color);

    MutableQuadView uv(int vertexIndex, float u, float v);
}
