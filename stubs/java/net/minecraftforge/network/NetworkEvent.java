// Stand-in for Forge's NetworkEvent: the context handed to a message's handler.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player on the server side; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on this side's main thread: here the caller's thread, at once. */
        public void enqueueWork(Runnable work) { work.run(); }

        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
