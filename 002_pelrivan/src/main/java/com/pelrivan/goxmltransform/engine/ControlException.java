package com.pelrivan.goxmltransform.engine;

/**
 * This exception is actually type of flow control. It is used to mark
 * "end of something". This is not a general-use exception: it should
 * only be used for control purposes.
 */

    public class ControlException extends Exception {
        /**
         * Stays UNKNOWN with empty data when the message-only constructor is used.
         */
        private int myType = 0;
        private String myData = "";

        public static final int UNKNOWN = 0;
        public static final int END_OF_TAG = 1;
        public static final int END_OF_RECORD = 2;
        public static final int END_OF_INPUT = 3;
        /**
         * Must equal the last index of out_types; convertType relies on it for range checking.
         */
        public static final int MAX_TYPE = 3;

        private static final String[] out_types = {
                "Unknown Type of Control Exception",
                "End of XML tag", "End of input record", "End of input dataset"
                };

        public ControlException(String mesg) {
            super(mesg);
        }

        public ControlException(int type) {
            super(convertType(type) );
            this.myType = type;
        }

        public ControlException(int type, String data) {
            super(convertType(type) );
            this.myType = type;
            this.myData = data;
        }

        /**
         * Type codes outside UNKNOWN..MAX_TYPE fall back to the "Unknown" message rather than
         * raising an index error.
         */
        private static String convertType(int type) {
            if (type < UNKNOWN || type > MAX_TYPE) {
                return(out_types[UNKNOWN]);
            }
            else {
                return(out_types[type]);
            }
        }

        /**
         * Compares against the code given at construction, e.g. END_OF_RECORD.
         */
        public boolean checkType(int type) {
            return(this.myType == type);
        }

    }
