package com.prinodex.jview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Base for commands that place an object given by a specification string:
 *
 * <li> IMAGE:url?key=value,...
 * <li> PLOT:value?key=value,...
 * <li> TEXT:value?key=value,...
 * <li> a plain .jpg or .gif name is taken as an image
 */

public abstract class CmdObjectBase extends Cmd {
    static Logger logger = Logger.getLogger( CmdObjectBase.class.getName() );
        protected short _x, _y;
        protected Properties props = new Properties();
        enum Types {
            IMAGE("img"),
            PLOT,
            TEXT;
            static Logger logger = Logger.getLogger(Types.class.getName());
            List<String> alternates;
            /**
             * Constructor for alternate names
             */
            Types(String... alternates){
                if ( alternates.length > 0 ){
                    this.alternates = Arrays.asList(alternates);
                }else {
                    this.alternates = Collections.emptyList();
                }
            }
            /**
             * Determine the type of the <b>TYPE</b> specification

             * @param s a string interpreted as a type specifier
             * @return one of the possible types - IMAGE, PLOT, TEXT
             * @throws IllegalArgumentException if the name is not a known type
             */
            static Types findType(String s) {
                for (Types t : values()) {
                    if (s.equalsIgnoreCase(t.name())) {
                        return t;
                    }
                    for (String alt : t.alternates) {
                        if (s.equalsIgnoreCase(alt)) {
                            return t;
                        }
                    }
                }
                throw new IllegalArgumentException("Name '" + s + "' is not a known type");
            }
        }
        static String getTypesRegexp(){
            StringBuffer sb = new StringBuffer();
			boolean first = true;
			for ( Types t : Types.values() ) {
				if ( !first ) {
					sb.append( "|" );
				}
				first = false;
				String string = t.name().toLowerCase( );
				sb.append( string );
			}
			return sb.toString( );
        }
        /**
         * nothing to do
		 */
        public CmdObjectBase() {
        }
        /**
         * initialize object with the given properties
         * @param x the location of this command
         * @param y the location of this command
         * @param properties properties to use, if not null
         */
        public   CmdObjectBase(short x, short y, Properties properties) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'CmdObjectBase'" );
    		}
            this._x = x;
            this._y = y;
            if ( null != properties ) {
            	props = properties;
            }
        }
        /**
         * Parse the given string
         * @param x the location of the command
         * @param y the location of the command
         * @param s the object specification
         * @return the command for the specification
         */
        static public CmdObjectBase parse( short x, short y, String s ) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'parse'" );
    		}
            int loc = s.indexOf(':');
            if (loc < 0) {
                // Must be an image
                Pattern imagePattern = Pattern.compile(".*\\.(jpg|gif)(\\?.*)?");
                if (imagePattern.matcher(s).matches()) {
                    return new CmdImage(x, y, s);
                }
                throw new IllegalArgumentException("String '" + s + "' not formatted correctly");
            }
            String type = s.substring(0, loc);
            Properties props = null;
            int argLoc = s.indexOf('?');
            String value;
            if (argLoc < 0) {
                value = s.substring(loc+1);
            } else {
                value = s.substring(loc+1,argLoc);
                props = CmdObjectBase.parseProperties(s.substring(argLoc + 1));
            }
            Types eType = Types.findType(type);
            switch (eType) {
            case IMAGE:
                return new CmdImage(x, y, value, props);
            case PLOT:
                return CmdPlot.create( x, y, value, props );
            case TEXT:
                return CmdTextFile.create( x, y, value, props);
            default:
                throw new IllegalArgumentException("Internal Error:  unreachable location reached");
            }
        }

        protected float getYLocation( float defaultValue ) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'getYLocation'" );
    		}
            String s = props.getProperty("y");
            if ( null != s ) {
                try {
                    return Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    System.out.println("Error parsing scale " + s);
                }
            }
            return defaultValue;
        }

        protected float getXLocation( float defaultValue ) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'getXLocation'" );
    		}
            String s = props.getProperty("x");
            if ( null != s ) {
                try {
                    return Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    System.out.println("Error parsing scale " + s);
                }
            }
            return defaultValue;
        }

        protected float getImageScale(){
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'getImageScale'" );
    		}
            String s = props.getProperty("scale");
            if ( null != s ) {
                try {
                    return Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    System.out.println("Error parsing scale " + s);
                }
            }
            s = props.getProperty("dpi");
            if ( null != s ) {
                try {
                    int f = Integer.parseInt(s);
                    return 72F/f;
                } catch (NumberFormatException e) {
                    System.out.println("Error parsing scale " + s);
                }
            }
            return 1F;
        }
        protected float getFloatProperty( String name, float defaultValue) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'getFloatProperty'" );
    		}
    		String s = props.getProperty(name);
            if ( null != s ) {
                try {
                    return Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    System.out.println("Error parsing scale " + s);
                }
            }
            return defaultValue;
        }
        protected int getIntProperty(String name, int defaultValue ) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'getIntProperty'" );
    		}
    		String s = props.getProperty(name);
            if ( null != s ) {
                try {
                    return Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    System.out.println("Error parsing scale " + s);
                }
            }
            return defaultValue;
        }
        protected String getStringProperty(String name, String defaultValue) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'getStringProperty'" );
    		}
    		String s = props.getProperty(name);
            if ( null != s ) {
                return s;
            }
            return defaultValue;
        }
        /**
         * Parse the string into the properties object
         *
         * @param string the string containing query elements
         * @return a properties object filled in with key/value pairs from
         * the string
         */
        static protected Properties parseProperties(String string) {
    		if ( logger.isLoggable( Level.FINEST ) ) {
    			logger.finest( "ENTERING 'parseProperties'" );
    		}
    		Properties props = new Properties();
            String[] strings = string.split("&|,");  // URL and comma split
            for (String s : strings) {
                // Split on '=' - ignore whitespace on either side
                String[] pair = s.split("\\s*=\\s*");
                if (pair.length > 1) {
                    String key = pair[0].toLowerCase().trim();
                    String value = pair[1];
                    if (value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length()-1);
                    }
                    props.put(key, value);
                } else {
                    System.out.println("Error in image property specification");
                }
            }
            return props;
        }
}
