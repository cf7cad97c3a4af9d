package valvonix.sg316;

/**
 * Holds one host reference, fixed at construction.
 */
final class GoiRong_HostRef {

    final GoiRong_Host host;

    GoiRong_HostRef(GoiRong_Host host) {
        this.host = host;
    }

}
