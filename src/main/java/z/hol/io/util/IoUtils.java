package z.hol.io.util;

import z.hol.utils.io.StreamUtils;

/** The stream helpers under their other name. */
public class IoUtils extends StreamUtils {
}
