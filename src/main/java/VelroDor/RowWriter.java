/*
 * Declares a write-only sink with nineteen methods, every one returning void, each taking a fixed
 * run of scalar values, often followed by one or more arrays. Any result of a call can only live
 * in the implementing object's own state or side effects. The interface enforces no order between
 * calls, no relation between array lengths, and no rule on null arguments.
 */
package VelroDor;

public interface RowWriter {
	public void writeColumnDetails(String tableSchema, int id, String columnName, int[] columnSize, String[] columnType, String[] keyName, String[] datatype);
	public void writeBooleanFlags(String query, int modCount, boolean[] allSelectedExceptions);
	/**
	 * Has the same parameter types, in the same order, as writeMessageEntry. The compiler
	 * therefore cannot catch arguments passed to the wrong one of the two, or strings swapped
	 * between the first several String positions.
	 */
	public void writeTableEntry(String absoluteUrl, String collectionData, String authorizedData, int securityLevel, long securityFlags,
			String displayData, String localizeData, int quotaHard, long quotaUsed, long commandIndex, long
			resourceIndex, int lengthLabel, int index, String uniqueId, boolean ordered, int[] columns);
	public void writeSchemaEntry(String DisplayName, String Parent, String id, boolean IsDenormalized, int[] TableName);
	public void writeCatalogEntry(String CatalogName, String SchemaName, String TableName, boolean IsReadOnly, int[] IsComputed);
	public void writeNamedValue(String ColumnName, int ActualColumnSize, String TableName);
	public void writeLabeledValue(String IsKey, int IsNullable, String Description);
	public void writeStringRow(String CatalogName, String SchemaName, String TableName, String attrName, int[] TableCatVisible);
	/**
	 * Takes the writeTableEntry field list plus ownerLevel and groupLevel after securityLevel, and
	 * a labels array before the ordered flag. Positional calls copied from the shorter method will
	 * shift every later argument.
	 */
	public void writeFullTableRecord(String absoluteUrl, String collectionData, String pathData, int securityLevel,
			int ownerLevel, int groupLevel, long securityFlags, String displayData, String localizeData, int quotaHard,
			long quotaUsed, long commandIndex, long resourceIndex, int lengthLabel, int index, String uniqueId,
			String[] labels, boolean ordered, int[] columns);
	
	public void writeSizedEntry(String CatalogName, String SchemaName, String TableName, long RowLimit,
			int RowLimitSet, int[] SupportsIUD);

	public void writeFlaggedEntry(String CatalogName, String SchemaName, String TableName, boolean SupportedOnly,
			int[] Supports);

	public void writeTypedEntry(String CatalogName, String SchemaName, String TableName, String VarName, int numprecradix,
			boolean TrueVarName, int[] paramTypes);

	public void writeTimedEntry(String CatalogName, String SchemaName, String TableName, long TimeOut, boolean TimeOutSet,
			int[] ResultSetTypes);

	/**
	 * Takes sixteen parameters, fourteen of them arrays of mixed element types, with output last.
	 * Matching lengths between these arrays is left entirely to the caller and the implementation.
	 */
	public void writeResultSet(String MaxColumnNameLength, String MaxColumnsInSelect, String MaxColumnsInGroupBy,
			int MaxConnections, int[] MaxColumnsInOrderBy, long[] MaxTableNameLength, String[] MaxColumnsInIndex, String[]
			MaxColumnsInTable, int[] MaxRowSize, long[] MaxTablesInSelect, long[] MaxCatalogNameLength, long[]
			MaxColumnsInIndexOrderBy, int[] MaxUserNameLength, int[] MaxSchemaNameLength, String[] MaxCursorNameLength, 
			int[] output);
	
	public void writeTaggedValue(String Identifier, int Size, String Value, String Pattern);

	public void writeMessageList(String tableSchema, String recordCount, String targetUrl, int transferIndex,
			String[] insertData, int[] columns);

	public void writeMessageEntry(String absoluteUrl, String collectionData, String pathData, int securityLevel, long securityFlags,
			String displayData, String localizeData, int quotaHard, long quotaUsed, long commandIndex, long
			resourceIndex, int lengthLabel, int index, String uniqueId, boolean ordered, int[] columns);

	/**
	 * The smallest write: a single pair of strings with no arrays.
	 */
	public void writeKeyValue(String field, String value);

	
	/**
	 * The two boolean arrays and two String arrays read like per-row parallel data, but nothing
	 * here ties their lengths together. The single path string comes last, after all the arrays.
	 */
	public void writeStatusRecord(String tableName, String recordData, String resourcePath, String tagData,
			String urlQuery, boolean[] isReadOnly, boolean[] isDeleted, String[] authToken, String[] statusCode, String path);
}
