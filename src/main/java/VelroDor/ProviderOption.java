/*
 * Three provider option flags; each constant carries only its name.
 */
package VelroDor;

public enum ProviderOption {
  SupportNoTableQuery, SourceResolvesAliases, SourceResolvesFunctions
}
