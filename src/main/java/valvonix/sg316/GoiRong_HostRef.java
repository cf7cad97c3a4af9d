/*
 * Holds one GameScreen reference, fixed at construction.
 */
package valvonix.sg316;

final class GoiRong_HostRef {

    final GameScreen host;

    GoiRong_HostRef(GameScreen host) {
        this.host = host;
    }

}
