/*
 * Rewrites a zero-argument UTC_DATE() call into FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'), keeping
 * any data type the original call carried; matches picks the candidates and rewrite builds the
 * replacement.
 */
package VelroDor;

final class UtcDateFormatRule implements RewriteRule {

    /**
     * These two nodes are static, so the same instances are placed into every rewritten
     * expression.
     */
    private static final Literal utcDateFormat = new Literal(LiteralType.STRING, "yyyy-MM-dd");
    private static final FunctionCall sysUtcDateTime = new FunctionCall("SYSUTCDATETIME", new ExpressionList<Expression>());

    /**
     * {@inheritDoc}
     */
    @Override
    public Expression rewrite(NamedExpression value) throws Exception {
        //only apply rewrite rule if the value is UTC_DATE
        if (!Utils.equalsIgnoreCase("UTC_DATE", value.getName())) {
            return value;
        }

        // The cast depends on value being a FunctionCall, which matches checks; rewrite itself
        // tests only the name.
        FunctionCall call = (FunctionCall) value;
        ExpressionList<Expression> newArgs = new ExpressionList<Expression>();
        newArgs.add(sysUtcDateTime);
        newArgs.add(utcDateFormat);

        //keep the type of the old function call
        if (value.hasDataType()) {
            return new FunctionCall("FORMAT", call.getDataType(), newArgs);
        } else {
            return new FunctionCall("FORMAT", newArgs);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matches(NamedExpression value) {
        if (!(value instanceof FunctionCall)) {
            return false;
        }

        FunctionCall call = (FunctionCall) value;

        // UTC_DATE with any arguments does not match and is left alone.
        return  Utils.equalsIgnoreCase("UTC_DATE", call.getName()) &&
                0 == call.getArguments().size();
    }
}
