// Stand-in for Minecraft 1.21.11 (Mojang names): the server's command dispatcher
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // Errors print to standard output here; Minecraft sends them to the command source.
            System.out.println("Unknown or incomplete command: " + command);
        } catch (RuntimeException e) {
            System.out.println("An unexpected error occurred trying to execute that command: " + e);
            e.printStackTrace();
        }
    }

    public enum CommandSelection { ALL, DEDICATED }
}
