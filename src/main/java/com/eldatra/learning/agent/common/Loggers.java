package com.eldatra.learning.agent.common;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A convenience class for accessing a set of loggers intended for the 
 * inducing agent.
 */
public class Loggers
{
	/**
	 * Names form a log4j hierarchy, so configuring "rulesearch" also sets the levels of the
	 * loggers named below it.
	 */
	public static final Logger contextLogger = Logger.getLogger( "rulesearch.context" );
	public static final Logger searchLogger = Logger.getLogger( "rulesearch.search" );
	public static final Logger initialLandmarkLogger = Logger.getLogger( "rulesearch.initialLandmark" );
	public static final Logger searchMeterLogger = Logger.getLogger( "rulesearch.search.meter" );
	public static final Logger pathLogger = Logger.getLogger( "path" );
	public static final Logger experimentLogger = Logger.getLogger( "experiment" );

	/**
	 * Runs once at class load; OFF set here overrides any inherited level.
	 */
	static
	{
		// turn off logging unless a log4j configuration is given
		if ( System.getProperty( "log4j.configuration" ) == null )
		{
			contextLogger.setLevel( Level.OFF );
			searchLogger.setLevel( Level.OFF );
			initialLandmarkLogger.setLevel( Level.OFF );
			searchMeterLogger.setLevel( Level.OFF );
			pathLogger.setLevel( Level.OFF );
			experimentLogger.setLevel( Level.OFF );
		}
	}
}
