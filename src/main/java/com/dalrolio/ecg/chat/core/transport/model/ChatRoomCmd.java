/*
 * Maps each room command constant to the dotted command string used on the wire.
 */
package com.dalrolio.ecg.chat.core.transport.model;

public enum ChatRoomCmd {

    JOIN_GLOBAL_ROOM("room.JoinGlobalRoom"),
    JOIN_LOCAL_ROOM("room.JoinLocalRoom"),
    JOIN_ROOM("room_v2.Join"),
    QUIT_ROOM("room_v2.Quit");

    private String cmd;
    ChatRoomCmd(String cmd){
        this.cmd = cmd;
    }

    public String value(){
        return cmd;
    }
    /**
     * Returns the wire string, so string concatenation yields it instead of the constant's name.
     */
    @Override
    public String toString() {
        return cmd;
    }

}
