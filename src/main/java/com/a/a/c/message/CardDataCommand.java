/*
 * Issues the 0x5130 command and returns the reply's data bytes unchanged from getCardData.
 */
package com.a.a.c.message;

import com.pos.sdk.command.Command;

public class CardDataCommand extends Command {

    public CardDataCommand() {
        super((short) 0x5130);
    }

    public byte[] getCardData() {
        return response.getData();
    }
}
