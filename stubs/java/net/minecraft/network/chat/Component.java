// Stand-in for Minecraft's Component (host): plain literal text only.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Literal text only, no style or siblings, unlike Minecraft's Component.
 */
public class Component {
    private final String text;

    protected Component(String text) {
        this.text = text;
    }

    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Serializer {
        public static String m_130703_(Component component) {
            JsonObject json = new JsonObject();
            json.addProperty("text", component.getString());
            return json.toString();
        }

        /** Stand-in: reads back what m_130703_ wrote. */
        public static Component fromJson(String json) {
            return m_237113_(JsonParser.parseString(json).getAsJsonObject().get("text").getAsString());
        }
    }
}
