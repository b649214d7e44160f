/* Stand-in for OSL's client entrypoint (host stub): the launcher calls initClient on each "client-init" entrypoint. */
package net.ornithemc.osl.entrypoints.api.client;

public interface ClientModInitializer {
    void initClient();
}
