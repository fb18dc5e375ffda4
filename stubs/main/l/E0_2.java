// Stands for an AndroidX listener interface (not identified) whose three methods MultiCallback
// implements as no-ops.
package l;

public interface E0_2 {
    void g(int state);

    void j(int position);

    void k(int position, float positionOffset);
}
