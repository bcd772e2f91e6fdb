package app.animation.shape;

import app.options.ModifyOptions;

import app.resource.Resource;

/**
 * Transforms a resource. ShapeModifierImpl never reads the options argument.
 */
public interface ShapeModifier {
    Resource modify(Resource resource, ModifyOptions options);
}
