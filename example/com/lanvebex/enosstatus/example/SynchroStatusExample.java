package com.lanvebex.enosstatus.example;

import com.lanvebex.enosstatus.baseservices.ENOStatusBaseServices;

import matrix.db.Context;

/**
 * Does the server's part: opens a context on a data file and prints the synchro status.
 * Usage: SynchroStatusExample dataFile ownerPID role semantics targetPID
 */
public class SynchroStatusExample {

	public static void main(String[] args) throws Exception {
		Context context = new Context(args[0]);
		System.out.println(ENOStatusBaseServices.getSynchroStatus(context, args[1], args[2], args[3], args[4]));
	}
}
