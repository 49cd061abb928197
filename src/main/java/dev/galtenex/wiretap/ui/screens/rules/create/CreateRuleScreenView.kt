/*
 * Builds the form for creating or editing a mock rule, seeded from an existing rule, from a
 * captured request, or blank. The view model keeps the form as Compose state; the screen and
 * RuleFields read it, and every edit writes back a whole new RuleForm. save checks the status
 * code, parses the header text into a map and stores a Rule under ruleId, and the screen pops only
 * when save returns true.
 */
package dev.galtenex.wiretap.ui.screens.rules.create

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.data.RuleRepository
import dev.galtenex.wiretap.domain.model.HttpLog
import dev.galtenex.wiretap.domain.model.Rule
import dev.galtenex.wiretap.helper.util.formatHeaders
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.DetailTopBar
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Which parts of the log with id logId to copy into a new form; selectedHeaderKeys narrows the
 * copied headers to those names.
 */
data class PrefillConfig(
    val logId: Long?,
    val includeUrl: Boolean,
    val includeHeaders: Boolean,
    val includeBody: Boolean,
    val selectedHeaderKeys: Set<String>,
)

/**
 * Every field is the text as typed, status code included, so invalid input can be held and flagged
 * before save converts it.
 */
data class RuleForm(
    val urlPattern: String = "",
    val headers: String = "",
    val body: String = "",
    val statusCode: String = "200",
    val responseBody: String = "",
)

/**
 * Turns a stored rule back into text: headers formatted, a null body as "", and the status code as
 * digits.
 */
fun Rule.toForm() = RuleForm(urlPattern, formatHeaders(headers), body.orEmpty(), "$statusCode", responseBody)

/**
 * Copies only the parts switched on; status code and response body keep their defaults of "200"
 * and "". Example: request headers Accept and Cookie with selected keys {Accept} format only the
 * Accept line.
 */
fun prefillForm(log: HttpLog, config: PrefillConfig) = RuleForm(
    urlPattern = if (config.includeUrl) log.url else "",
    headers = if (config.includeHeaders) formatHeaders(log.requestHeaders.filterKeys { it in config.selectedHeaderKeys }) else "",
    body = if (config.includeBody) log.requestBody.orEmpty() else "",
)

/**
 * toIntOrNull yields null for non-numbers, and null is never in 100..599, so "", "abc", "99" and
 * "600" all get the message; a null result means the text is valid.
 */
fun checkStatusCode(text: String) = if (text.toIntOrNull() in 100..599) null else "Enter a number from 100 to 599"

class CreateRuleViewModel(
    private val ruleId: Long,
    prefill: PrefillConfig,
    private val rules: RuleRepository,
    logs: HttpLogRepository,
) : ViewModel() {
    /**
     * Seed order: the stored rule for ruleId, else the prefill log when logId is set and found,
     * else a blank form. A new rule reaches the prefill only if rules.get(0) returns null, since
     * the screen passes 0 when there is no rule id.
     */
    var form by mutableStateOf(
        rules.get(ruleId)?.toForm()
            ?: prefill.logId?.let(logs::get)?.let { prefillForm(it, prefill) }
            ?: RuleForm(),
    )

    /**
     * Returns false and saves nothing when the status check fails, which keeps the screen open
     * with the field's error still showing.
     */
    fun save(): Boolean {
        if (checkStatusCode(form.statusCode) != null) return false
        // Only lines holding a colon count: the name is the text before the first colon and the
        // value everything after it, both trimmed, so "Accept: a:b" gives Accept to "a:b". For a
        // repeated name the last line wins, because associate overwrites earlier keys.
        val headers = form.headers.lines().filter { ':' in it }
            .associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
        // An empty body is stored as null, and toInt cannot throw here because the check above
        // already accepted the text.
        rules.save(Rule(ruleId, form.urlPattern, headers, form.body.ifEmpty { null }, form.statusCode.toInt(), form.responseBody))
        return true
    }
}

@Composable
fun CreateRuleScreenView(existingRuleId: Long?, prefillConfig: PrefillConfig) {
    // No rule id becomes the key 0L; Koin reads these parameters only when it creates the
    // ViewModel, so an existing one for this owner keeps its first form.
    val viewModel = koinViewModel<CreateRuleViewModel>(parameters = { parametersOf(existingRuleId ?: 0L, prefillConfig) })
    val navigator = LocalWiretapNavigator.current
    Column {
        DetailTopBar(if (existingRuleId == null) "New rule" else "Edit rule") {
            TextButton(onClick = { if (viewModel.save()) navigator.pop() }) { Text("Save") }
        }
        // Passing onChange makes the fields editable; each edit replaces viewModel.form, which
        // recomposes the fields.
        RuleFields(viewModel.form) { viewModel.form = it }
    }
}

/** The rule's fields, read-only without [onChange]. */
@Composable
internal fun RuleFields(form: RuleForm, onChange: ((RuleForm) -> Unit)? = null) {
    // Every field writes through a copy of the current form, so one edit never drops the others.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        // change is a RuleForm receiver lambda that returns a copy with one field set; with no
        // onChange, edits are dropped and the field is read-only, and supporting text appears only
        // when error is non-null.
        @Composable
        fun Field(label: String, value: String, error: String? = null, change: RuleForm.(String) -> RuleForm) =
            OutlinedTextField(
                value = value,
                onValueChange = { onChange?.invoke(form.change(it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = onChange == null,
                label = { Text(label) },
                isError = error != null,
                supportingText = error?.let { { Text(it) } },
            )
        Field("URL pattern", form.urlPattern) { copy(urlPattern = it) }
        Field("Headers (Name: value, one a line)", form.headers) { copy(headers = it) }
        Field("Body", form.body) { copy(body = it) }
        // Only the status code carries an error, recomputed from the current text on each
        // composition.
        Field("Status code", form.statusCode, checkStatusCode(form.statusCode)) { copy(statusCode = it) }
        Field("Response body", form.responseBody) { copy(responseBody = it) }
    }
}
