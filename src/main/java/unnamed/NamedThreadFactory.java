/*
 * Builds non-daemon threads in the constructing thread's group with a fixed priority, named from a
 * caller prefix, a pool number, a shared suffix and a per-factory counter. The static pool counter
 * is shared by all factories and advances once per constructor, while each factory numbers its own
 * threads from 1, so the first factory with prefix "io" names threads "io" + "1" + suffix + "1",
 * then + "2".
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber;
    private static final String nameSuffix;

    static {
        // Decodes the suffix by XOR with a repeating seven-value key
        final char[] chars = "".toCharArray();
        final int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int position = index;
                while (true) {
                    final char c = chars[index];
                    final int keyIndex = position % 7;
                    chars[index] = (char)
                            (c ^ (keyIndex == 0 ? 'M' : keyIndex == 1 ? 'n' : keyIndex == 2 ? 24 : keyIndex == 3 ? 'i' : keyIndex == 4 ? 'w' : keyIndex == 5 ? 'D' : 'm'));
                    position++;
                    if (length != 0) break;
                    index = length;
                }
                index = position;
            } while (length > index);
        }
        nameSuffix = new String(chars).intern();
        poolNumber = new AtomicInteger(1);
    }

    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final int priority;

    NamedThreadFactory(final int priority, final String namePrefix) {
        this.priority = priority;
        group = Thread.currentThread().getThreadGroup();
        // The pool number is fixed here, so every thread from this factory carries the same one.
        this.namePrefix = namePrefix + poolNumber.getAndIncrement() + nameSuffix;
    }

    @Override
    public Thread newThread(final Runnable r) {
        // A stack size of 0 requests no particular size.
        final Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0L);
        // New threads inherit daemon status from the creating thread, so this clears it.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        // setPriority throws IllegalArgumentException outside MIN_PRIORITY..MAX_PRIORITY and is
        // capped by the group's maximum.
        t.setPriority(priority);
        return t;
    }
}
