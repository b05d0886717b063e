/*
 * Output stream that discards every byte written, never storing anything.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
    @Override
    public void write(final int b) throws IOException {
        // empty
    }
}
