/*
 * A QueryContext subtype with no members of its own, used for expression evaluation.
 */
package VelroDor;

public class EvaluationContext extends QueryContext {
}
