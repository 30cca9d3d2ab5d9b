/*
 * Wraps each HIR room in the same order as the rooms, with a flag that starts true and the room's
 * name as its text form.
 */
package pnfg.util;

import pnfg.HIR;
import pnfg.ir.Room;

public class RoomWrapper {
	public Room room;
	public boolean useless = true;
	
	public RoomWrapper(Room room){
		this.room = room;
	}
	
	public static RoomWrapper[] loadArrayRooms(HIR hir){
		RoomWrapper[] rw;
		rw = new RoomWrapper[hir.rooms.length];
		for(int i=0; i< rw.length;i++){
			rw[i] = new RoomWrapper(hir.rooms[i]);
		}
		return rw;
	}

	public String toString(){
		return room.getName();
	}
}
