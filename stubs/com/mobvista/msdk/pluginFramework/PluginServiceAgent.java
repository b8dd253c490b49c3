// Stand-in for the Mobvista SDK's host-side agent of a plugin service
// (com.mobvista.msdk.pluginFramework.PluginServiceAgent): it holds the plugin's provider, wrapped
// in a ProviderShell, for the host service to hand its calls to.
package com.mobvista.msdk.pluginFramework;

public class PluginServiceAgent {
    private final ProviderShell shell;

    public static class ProviderShell {
        private final Object provider;

        public ProviderShell(Object provider) {
            this.provider = provider;
        }
    }

    public PluginServiceAgent(ProviderShell shell) {
        this.shell = shell;
    }
}
