package miuix.flexible.tile;

/**
 * 默认满格策略。<br>
 */
public class DefaultTileFullStrategy implements ITileFullStrategy {

}
