/*
 * Keeps the mock rules in an in-memory StateFlow list. save gives an unsaved rule (id 0) the next
 * counter value and appends it, or replaces the entry with a matching id in place, keeping its
 * position. get and delete work by id.
 */
package dev.galtenex.wiretap.data

import dev.galtenex.wiretap.domain.model.Rule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicLong

class RuleRepository {
    private val nextId = AtomicLong(1)
    private val _rules = MutableStateFlow<List<Rule>>(emptyList())
    val rules: StateFlow<List<Rule>> = _rules

    /** Stores a new rule (id 0) or replaces the one with its id; returns the stored id. */
    fun save(rule: Rule): Long {
        // After two new rules have been saved, a third new rule is stored as id 3.
        val stored = if (rule.id == 0L) rule.copy(id = nextId.getAndIncrement()) else rule
        _rules.update { rules ->
            if (rules.any { it.id == stored.id }) rules.map { if (it.id == stored.id) stored else it } else rules + stored
        }
        return stored.id
    }

    fun get(id: Long): Rule? = _rules.value.find { it.id == id }

    fun delete(id: Long) {
        // Deleting an id that isn't stored leaves the list unchanged.
        _rules.update { rules -> rules.filterNot { it.id == id } }
    }
}
