// Stand-in for Minecraft's Component: translatable and literal text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent translatable(String key) {
        return new MutableComponent(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... arguments) {
        return new MutableComponent(key, null, arguments);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    String getString();
}
