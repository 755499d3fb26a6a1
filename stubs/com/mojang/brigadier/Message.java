// Stand-in for Brigadier's Message: text for command feedback and errors.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
