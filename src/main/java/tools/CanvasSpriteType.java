package tools;

/**
 * Text is set by the text constructors and Image by all others; SetType overrides it.
 */
public enum CanvasSpriteType
{
    Image,
    Button,
    Text,
    Box
}
//public enum CanvasSpriteType
// EOF
