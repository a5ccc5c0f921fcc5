/*
 * Exposes the two charset constants of CharsetConstants under this package.
 */
package app.util.charset;

import app.util.CharsetConstants;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset PRIMARY_CHARSET = CharsetConstants.PRIMARY_CHARSET;
    public static final Charset SECONDARY_CHARSET = CharsetConstants.SECONDARY_CHARSET;
}
