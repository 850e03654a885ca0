// Stand-in for Minecraft's Component (chat text): literal or translated text, written from this
// project's callers (stub host). Translations come from assets/<namespace>/lang/en_us.json.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, with translations resolved. */
    String getString();

    static MutableComponent literal(String text) {
        return MutableComponent.literalText(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatedText(key, args);
    }

    static Component empty() {
        return MutableComponent.literalText("");
    }
}
