/*
 * Hands out one Distributed, made when the class loads and shared by all callers.
 */
package com.dallera.distributed;

public class DistributedFactory {
	private static final Distributed DISTRIBUTED = new Distributed();

	/**
	 * @return the single-node deployment
	 */
	public static Distributed getDistributed() {
		return DISTRIBUTED;
	}
}
