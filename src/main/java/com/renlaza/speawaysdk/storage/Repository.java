package com.renlaza.speawaysdk.storage;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Asynchronous CRUD contract for entities of type {@code T} keyed by {@code ID}.
 */
public interface Repository<T, ID> {

    CompletableFuture<Optional<T>> findById(ID id);

    CompletableFuture<List<T>> findAll();

    CompletableFuture<Void> save(T entity);

    CompletableFuture<Void> deleteById(ID id);

    CompletableFuture<Boolean> existsById(ID id);
}
