/*
 * Stand-in for authcore's Pages: dialogue markup. A '|' starts a new page (the client types the
 * pages one after another) and '*' marks emphasis; plain drops both.
 */
package com.rezero.authcore.talk;

import java.util.ArrayList;
import java.util.List;

public final class Pages {
    private Pages() {}

    public static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        for (String p : text.split("\\|")) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    public static String plain(String text) {
        return String.join(" ", split(text)).replace("*", "");
    }
}
