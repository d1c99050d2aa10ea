// Stand-in for Forge's SimpleChannel: each message really goes through its encoder into bytes and
// its decoder by id on the other side, then to its consumer. A message to a player is recorded on
// that player; when the player is the local client's, the client side handles it too.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer player = target.player();
        Object received = transmit(message, NetworkDirection.PLAY_TO_CLIENT, null);
        player.messages.add(received);
        if (Minecraft.m_91087_().f_91074_ == player) {
            deliver(received, null);
        }
    }

    /** From the local client to the server: the sender is the client's player. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = (ServerPlayer) Minecraft.m_91087_().f_91074_;
        deliver(transmit(message, NetworkDirection.PLAY_TO_SERVER, sender), sender);
    }

    @SuppressWarnings("unchecked")
    private <M> Object transmit(M message, NetworkDirection direction, ServerPlayer sender) {
        MessageBuilder<M> builder = (MessageBuilder<M>) byType.get(message.getClass());
        if (builder == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        if (builder.direction != direction) throw new IllegalStateException("Message " + message.getClass() + " sent the wrong way");
        ByteBuf bytes = Unpooled.buffer();
        bytes.writeByte(builder.id);
        builder.encoder.accept(message, new FriendlyByteBuf(bytes));
        // The message is encoded and decoded in memory during the send call, not sent over a
        // connection, and the decoder is found by the id byte just written.
        return byId.get((int) bytes.readByte()).decoder.apply(new FriendlyByteBuf(bytes));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        MessageBuilder<M> builder = (MessageBuilder<M>) byType.get(message.getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        builder.consumer.accept(message, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            // Forge wraps this consumer to run through enqueueWork on the main thread and marks
            // the packet handled; here it is called directly on the sending thread, and nothing
            // marks the packet handled for it.
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.byType.put(type, this);
            channel.byId.put(id, this);
        }
    }
}
