import bralaRio.ActiveAgent;

/**
 * A wall has no rule.
 */
public class wall extends ActiveAgent
{
}
