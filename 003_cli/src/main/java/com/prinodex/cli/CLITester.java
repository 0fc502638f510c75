/*
 * Prints four lines to standard error alternating with four to standard output, so a launcher that
 * merges both streams can be checked for interleaving.
 */
package com.prinodex.cli;

public class CLITester {
	public static void main(String[] args) {
		System.err.println("This is stderr");
		System.out.println("This is stdout");
		System.err.println("This is stderr");
		System.out.println("This is stdout");
		System.err.println("This is stderr");
		System.out.println("This is stdout");
		System.err.println("This is stderr");
		System.out.println("This is stdout");
	}
}
