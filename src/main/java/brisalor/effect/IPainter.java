package brisalor.effect;

/***************************************************************************************
 This class is a general drawing model, all drawings must inherit
/**************************************************************************************/
public interface IPainter {
}
