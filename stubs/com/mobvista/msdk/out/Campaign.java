// Stand-in for the Mobvista SDK's ad campaign (com.mobvista.msdk.out.Campaign). The tree only
// passes it on to a plugin's method by type, so it carries nothing.
package com.mobvista.msdk.out;

public class Campaign {
}
