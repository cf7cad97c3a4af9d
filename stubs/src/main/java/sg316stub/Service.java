package sg316stub;

import java.io.IOException;

/**
 * The commands of one area of the game (world, items, shop, social...). Connection offers every
 * command it does not answer itself to each registered service in turn; a service answers the
 * ones it owns (with a message carrying the same command id) and returns true.
 */
interface Service {
    boolean handle(Connection c, Wire.Frame f) throws IOException;
}
