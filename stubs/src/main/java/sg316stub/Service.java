package sg316stub;

import java.io.IOException;

/**
 * The commands of one area of the game (world, items, shop, social...). Connection offers every
 * command it does not answer itself to each registered service in turn; a service answers the
 * ones it owns (with a message carrying the same command id) and returns true.
 */
interface Service {
    boolean handle(Connection c, Wire.Frame f) throws IOException;

    /** Every command of a connection that Connection does not answer itself, before any service handles it. */
    default void heard(Connection c, Wire.Frame f) {
    }

    /** The -127 answer of the connection's character, after [S x][S y]: what the service adds to it. */
    default void enterGame(Connection c, Wire.Out reply) {
    }

    /** The connection's character has just entered the game (after the -127 answer). */
    default void entered(Connection c) {
    }

    /** The connection closed (its character, if any, left the game). */
    default void left(Connection c) {
    }
}
