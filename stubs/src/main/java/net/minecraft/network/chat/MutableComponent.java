// Stand-in for Minecraft's MutableComponent: resolves a translation key with %s and %1$s arguments.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String key;
    private final String text;
    private final Object[] arguments;

    MutableComponent(String key, String text, Object[] arguments) {
        this.key = key;
        this.text = text;
        this.arguments = arguments;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Matcher matcher = FORMAT.matcher(Language.getInstance().getOrDefault(key));
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                // A missing argument becomes empty text here, while Minecraft treats it as a
                // format error and shows the translation unformatted.
                Object argument = index < arguments.length ? arguments[index] : "";
                replacement = argument instanceof Component component ? component.getString() : String.valueOf(argument);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(result).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
