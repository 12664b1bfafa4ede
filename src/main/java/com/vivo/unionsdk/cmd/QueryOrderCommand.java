package com.vivo.unionsdk.cmd;

/**
 * Asks the companion app for the game's orders whose result was not delivered (command 50112).
 * The answer, reply 50212, carries them in "orders": a JSON array of objects with
 * "cpOrderNumber" and "orderNumber".
 */
public class QueryOrderCommand extends BaseCommand {
    public static final int COMMAND_KEY = 50112;

    public QueryOrderCommand() {
        super(COMMAND_KEY);
    }
}
