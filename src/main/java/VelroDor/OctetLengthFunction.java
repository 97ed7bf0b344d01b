/*
 * Implements OCTET_LENGTH with one argument: a null argument gives null, otherwise the value is
 * converted to a string, turned into bytes by Utils.toBinary, and the byte count is returned.
 */
package VelroDor;

/**
 * Function implementation for Octetlength.
 *
 * It returns the value's length in bytes
 */
public class OctetLengthFunction extends SqlFunction {

	/**
	 * Function class name
	 */
	private static final String FUNCTIONNAME = "OCTET_LENGTH";

    private static final int BINARY = 4;

    /**
     * Parameter count.
     */
    private static final int PARAM_COUNT = 1;

    /**
     * Instantiates a new OctetLength function.
     */
    public OctetLengthFunction() {
        // The same count is passed as both bounds, so exactly one argument is accepted, and BINARY
        // is passed as the second argument.
        super(FUNCTIONNAME, BINARY, PARAM_COUNT, PARAM_COUNT);
    }

    /**
     * Invokes the function
     * @param qcontext the query context
     * @param evaluatedBaseArgs the evaluated args
     * @return the result
     * @throws Exception
     */
    @Override
    public Object evaluate(QueryContext qcontext, Object[] evaluatedBaseArgs) throws  Exception {
        checkArguments(evaluatedBaseArgs);
        if (isNull(evaluatedBaseArgs[0])) {
            return null;
        }
        String value = converter.asString(evaluatedBaseArgs[0], "");
        try {
            return Utils.toBinary(value).length;
        } catch (Exception e) {
            // A conversion failure becomes a Function error naming the argument's runtime class
            // and BINARY, and the original exception is dropped.
            throw ErrorFactory.create("Function",
                ErrorFactory.format("It doesn't support to convert the '{0}' to '{1}'.", new Object[]{evaluatedBaseArgs[0].getClass().toString(), "BINARY"}), new Object[0]);
        }
    }
}
