package VelroDor;

public interface Command {
  String getCommandText();

  void initialize(CommandContext context) throws ProviderException;
}
