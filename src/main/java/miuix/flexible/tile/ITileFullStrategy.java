package miuix.flexible.tile;

/**
 * Strategy that decides when a tile grid counts as full (满格策略); DefaultTileFullStrategy is the
 * default one.
 */
public interface ITileFullStrategy {
}
