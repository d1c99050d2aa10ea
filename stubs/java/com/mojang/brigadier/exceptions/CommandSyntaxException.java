// Stand-in for Brigadier's CommandSyntaxException (library): a parse or argument error with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
