package com.vivo.unionsdk.cmd;

/**
 * Tells the companion app which orders the game has completed (command 50113, no reply).
 */
public class SendCompleteOrderCommand extends BaseCommand {
    public static final int COMMAND_KEY = 50113;

    public SendCompleteOrderCommand() {
        super(COMMAND_KEY);
    }

    /**
     * orderNumbers are the transaction numbers joined with "|", for example "T1|T2".
     */
    public void setParams(String orderNumbers) {
        addParam("orderNumber", orderNumbers);
    }
}
